/*
 * Mutable holder of game role details, all kept as strings, each with a plain getter and setter.
 * Nothing is validated, converted or defaulted, so numeric values such as levels and fight value
 * stay text, and any field never set reads back as null.
 */
package com.ixvilia.bean;

public class GUserinfo {
    /**
     * Field names keep their mixed styles (role_id, sName), and the accessors follow them, giving
     * getRole_id and getsName.
     */
    private String glevel, rname, sid, relevel, fightvalue, viplevel, onlinetime, role_id, sName;
    private String gameBalanceParams, partyId, partyName, partyRoleName, professionId, professionName;
    private String professionGender, friendlist, extrasParams;

    public String getGlevel() { return glevel; }
    public void setGlevel(String glevel) { this.glevel = glevel; }
    public String getRname() { return rname; }
    public void setRname(String rname) { this.rname = rname; }
    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = sid; }
    public String getRelevel() { return relevel; }
    public void setRelevel(String relevel) { this.relevel = relevel; }
    public String getFightvalue() { return fightvalue; }
    public void setFightvalue(String fightvalue) { this.fightvalue = fightvalue; }
    public String getViplevel() { return viplevel; }
    public void setViplevel(String viplevel) { this.viplevel = viplevel; }
    public String getOnlinetime() { return onlinetime; }
    public void setOnlinetime(String onlinetime) { this.onlinetime = onlinetime; }
    public String getRole_id() { return role_id; }
    public void setRole_id(String role_id) { this.role_id = role_id; }
    public String getsName() { return sName; }
    public void setsName(String sName) { this.sName = sName; }
    public String getGameBalanceParams() { return gameBalanceParams; }
    public void setGameBalanceParams(String gameBalanceParams) { this.gameBalanceParams = gameBalanceParams; }
    public String getPartyId() { return partyId; }
    public void setPartyId(String partyId) { this.partyId = partyId; }
    public String getPartyName() { return partyName; }
    public void setPartyName(String partyName) { this.partyName = partyName; }
    public String getPartyRoleName() { return partyRoleName; }
    public void setPartyRoleName(String partyRoleName) { this.partyRoleName = partyRoleName; }
    public String getProfessionId() { return professionId; }
    public void setProfessionId(String professionId) { this.professionId = professionId; }
    public String getProfessionName() { return professionName; }
    public void setProfessionName(String professionName) { this.professionName = professionName; }
    public String getProfessionGender() { return professionGender; }
    public void setProfessionGender(String professionGender) { this.professionGender = professionGender; }
    public String getFriendlist() { return friendlist; }
    public void setFriendlist(String friendlist) { this.friendlist = friendlist; }
    public String getExtrasParams() { return extrasParams; }
    public void setExtrasParams(String extrasParams) { this.extrasParams = extrasParams; }
}
