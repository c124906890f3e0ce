/*
 * Holds no state or behaviour, only a no-argument constructor.
 */
package com.b2b.impm.helper;

public class Comon {

    public Comon() {
    }
}
