/*
 * Holds the fields of a logged-in user. Each field is set through a chained setter that returns
 * this and read back through its getter, and every field starts as null.
 */
package com.prisara.union.entity;

/**
 * The logged-in user, handed to the game and kept as BGSession's login info.
 */
public class ITXLoginEntity {
    /**
     * All six fields are strings, age included, so each value is kept as given with no parsing or
     * checking.
     */
    private String userId, authorizeCode, age, adPositionId, packageId, account;

    public ITXLoginEntity setUserId(String userId) { this.userId = userId; return this; }
    public ITXLoginEntity setAuthorizeCode(String authorizeCode) { this.authorizeCode = authorizeCode; return this; }
    public ITXLoginEntity setAge(String age) { this.age = age; return this; }
    public ITXLoginEntity setAdPositionId(String adPositionId) { this.adPositionId = adPositionId; return this; }
    public ITXLoginEntity setPackageId(String packageId) { this.packageId = packageId; return this; }
    public ITXLoginEntity setAccount(String account) { this.account = account; return this; }

    public String getUserId() { return userId; }
    public String getAuthorizeCode() { return authorizeCode; }
    public String getAge() { return age; }
    public String getAdPositionId() { return adPositionId; }
    public String getPackageId() { return packageId; }
    public String getAccount() { return account; }
}
