/*
 * Declares no fields or methods; its only constructor is empty.
 */
package com.b2b.impm.Constants;

public class Colors {

    public Colors() {
    }
}
