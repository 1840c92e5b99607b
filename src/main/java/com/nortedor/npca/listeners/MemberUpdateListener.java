/*
 * A single callback that passes on a user id for a member adapter update.
 */
package com.nortedor.npca.listeners;

public interface MemberUpdateListener {
    void onMemberAdapterUpdate(String userId);
}
