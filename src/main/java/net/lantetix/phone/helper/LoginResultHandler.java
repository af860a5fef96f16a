package net.lantetix.phone.helper;

import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.ProviderRegistry;

/**
 * Replays an action that waited behind the login prompt. The prompt is opened with a request code
 * that names the action: 4107/4108 add/remove a news bookmark, 4109/4110 save/remove a video
 * bookmark and 4111/4112 follow/unfollow a subcategory. When the result comes back and the member
 * is now logged in, the matching listener call gets true for the first code of each pair and false
 * for the second.
 */
public class LoginResultHandler
{
    private final IEtMemberX memberProvider;
    private LoginResultListener listener = new LoginResultListener();

    public LoginResultHandler()
    {
        this(ProviderRegistry.INSTANCE.getMemberX());
    }

    public LoginResultHandler(IEtMemberX memberProvider)
    {
        this.memberProvider = memberProvider;
    }

    public void setListener(LoginResultListener listener)
    {
        this.listener = listener;
    }

    /**
     * Returns true when the request code is one of the login-prompt codes above, whether or not
     * the login succeeded; any other code is left to the caller.
     */
    public boolean handleLoginResult(int requestCode)
    {
        switch(requestCode)
        {
            case 4107:
            case 4108:
                if(memberProvider.isLoggedIn())
                    listener.onNewsBookmarkRequested(requestCode == 4107);
                return true;
            case 4109:
            case 4110:
                if(memberProvider.isLoggedIn())
                    listener.onVideoBookmarkRequested(requestCode == 4109);
                return true;
            case 4111:
            case 4112:
                if(memberProvider.isLoggedIn())
                    listener.onSubcategoryFollowRequested(requestCode == 4111);
                return true;
            default:
                return false;
        }
    }

    /**
     * Override only the calls for the actions the page offers; the others do nothing.
     */
    public static class LoginResultListener
    {
        public void onNewsBookmarkRequested(boolean add)
        {
        }

        public void onVideoBookmarkRequested(boolean save)
        {
        }

        public void onSubcategoryFollowRequested(boolean follow)
        {
        }
    }
}
