/*
 * Pairs a zone ID with a zone name. The name-only constructor leaves the ID null.
 */
package com.b2b.impm.Model;

public class EBZoneDetails {

    /**
     * The fields are package-private, so outside callers go through the getters and setters.
     */
    String _zonename,_id;
    public EBZoneDetails()
    {

    }

    public EBZoneDetails(String id,String zonename)
    {
        this._id = id;
        this._zonename = zonename;
    }

    public EBZoneDetails(String zonename)
    {
        this._zonename = zonename;
    }


    public String getID() {
        return _id;
    }
    public void setID(String id) {
        this._id = id;
    }

    public String getZoneName() {
        return _zonename;
    }
    public void setZoneName(String zonename) {
        this._zonename = zonename;
    }
}
