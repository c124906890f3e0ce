/*
 * Mutable record for a complaint and its reply, holding ID, dates, title, description, status,
 * type and two reply-comment fields, all Strings. Each of the three constructors fills a different
 * subset and leaves the other fields null. Which getters return data therefore depends on the
 * constructor used.
 */
package com.b2b.impm.Model;

public class ComplaintModel {

    public  String _id,_compDate,_title,_desc,_replyComments,_status,_type,_repliedDate,_replyComment;
    public ComplaintModel()
    {

    }
    /**
     * The fourth argument, named stauts, is stored in _replyComments and read back through
     * getComments, not getStatus. _status stays null here.
     */
    public ComplaintModel(String id,String date,String title,String stauts,String complaint)
    {
        this._id = id;
        this._compDate = date;
        this._title = title;
        this._replyComments = stauts;
        this._desc = complaint;

    }

    /**
     * Fills only the ID, date, title and description, so status, type and both reply fields stay
     * null.
     */
    public ComplaintModel(String id,String date,String title,String complaint)
    {
        this._id = id;
        this._compDate = date;
        this._title = title;
        this._desc = complaint;

    }

    /**
     * The source argument goes into _desc and remarks into _replyComment, which getDesc and
     * getreplyComments return. _replyComments stays null.
     */
    public ComplaintModel(String id, String complaintdate, String title, String source, String status, String type, String repl_date, String remarks) {
        this._id = id;
        this._compDate = complaintdate;
        this._title = title;
        this._desc = source;
        this._status = status;
        this._type =type;
        this._repliedDate= repl_date;
        this._replyComment =remarks;

    }
    public String getID() {
        return _id;
    }
    public void setID(String id) {
        this._id = id;
    }

    public String getCompDate() {
        return _compDate;
    }
    public void setCompDate(String compDate) {
        this._compDate = compDate;
    }

    public String getTitle() {
        return _title;
    }
    public void setTitle(String title) {
        this._title = title;
    }

    /**
     * getComments and getreplyComments read different fields, _replyComments and _replyComment,
     * which differ by one letter.
     */
    public String getComments() {
        return _replyComments;
    }
    public void setComments(String replyComments) {
        this._replyComments = replyComments;
    }

    public String getDesc() {
        return _desc;
    }
    public void setDesc(String desc) {
        this._desc = desc;
    }

    public String getStatus() {
        return _status;
    }
    public void setStatus(String status) {
        this._status = status;
    }

    public String getType() {
        return _type;
    }
    public void setType(String type) {
        this._type = type;
    }

    public String getReplyDate() {
        return _repliedDate;
    }
    public void setReplyDate(String repliedDate) {
        this._repliedDate = repliedDate;
    }

    public String getreplyComments() {
        return _replyComment;
    }
    public void setreplyComments(String replyComment) {
        this._replyComment = replyComment;
    }

}
