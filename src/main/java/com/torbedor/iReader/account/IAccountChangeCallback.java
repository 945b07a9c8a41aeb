package com.torbedor.iReader.account;

/**
 * Told when the signed-in account changes (a login, a logout, another user). User ids are empty
 * for "nobody".
 */
public interface IAccountChangeCallback {

    boolean onBeforeAccountChange(String oldUserId, String newUserId);

    boolean onAfterAccountChange(String oldUserId, String newUserId);
}
