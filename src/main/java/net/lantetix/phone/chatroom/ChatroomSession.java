/*
 * Caches a chat room token along with a snapshot of the member's account token, nickname and
 * avatar, taken when the session is built. isExpired says when the token must be fetched again:
 * after 12 hours, when the account token changes, or when the nickname or avatar differs from the
 * snapshot.
 */
package net.lantetix.phone.chatroom;

import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.util.Logger;

public class ChatroomSession {

    private static final String TAG = ChatroomSession.class.getSimpleName();

    private String nickname;
    private String pictureUrl;

    public final String accountToken;
    /**
     * Set to 12 * 60 * 60 * 1000 = 43,200,000 ms after construction.
     */
    public final long expireTime;

    /**
     * Filled in by the caller after construction, not by the constructor.
     */
    public String token;

    private IEtMemberX memberProvider;

    public ChatroomSession(IEtMemberX memberProvider) {
        this.memberProvider = memberProvider;
        accountToken = memberProvider.getFixedBean().getAccountToken();
        expireTime = System.currentTimeMillis() + 12 * 60 * 60 * 1000L;

        MemberXInfoBean bean = memberProvider.getMemberInfo();
        if (null != bean) {
            nickname = bean.getNickname();
            pictureUrl = bean.getPictureUrl();
        }
    }

    public boolean isExpired() {

        if (expireTime < System.currentTimeMillis()) {
            Logger.logDebug(TAG, "[isExpired] time expired...");
            return true;
        }

        // A logged-out member returns false here, so only the time limit can expire the session
        // then.
        if (!memberProvider.isLoggedIn()) {
            return false;
        }

        if (!memberProvider.getFixedBean().getAccountToken().equals(accountToken)) {
            Logger.logDebug(TAG, "[isExpired] member token expired...");
            return true;
        }

        String newNickname = null;
        String newPictureUrl = null;
        MemberXInfoBean bean = memberProvider.getMemberInfo();
        if (null != bean) {
            newNickname = bean.getNickname();
            newPictureUrl = bean.getPictureUrl();
        }

        // Leaving a field null at construction still lets a later value count as a change.
        if (CommonUtils.areObjectsDifferent(nickname, newNickname) || CommonUtils.areObjectsDifferent(pictureUrl, newPictureUrl)) {
            Logger.logDebug(TAG, "[isExpired] member nickname or avatar changed");
            return true;
        }

        return false;
    }
}
