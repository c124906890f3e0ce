/*
 * Holds one commission entry, made up of a name, a commission value and an operator type, all as
 * strings.
 */
package com.b2b.impm.Model;

public class CommissionModel {
    /**
     * The constructor parameter rltCom is stored in _rtlCom and read back through getRTLCom.
     */
    public String _name,_rtlCom,_operatorType;

    /**
     * Leaves all three fields null for later setter calls.
     */
    public CommissionModel()
    {
    }

    public CommissionModel(String name,String rltCom,String opType)
    {
        _name = name;
        _rtlCom = rltCom;
        _operatorType = opType;
    }
    public String getName() {
        return _name;
    }
    public String getRTLCom() {
        return _rtlCom;
    }
    public String getOPType() {
        return _operatorType;
    }

    public void setName(String name) {
        this._name = name;
    }
    public void setRTLCom(String rltCom) {
        this._rtlCom = rltCom;
    }
    public void setOPType(String opType) {
        this._operatorType = opType;
    }


}
