/*
 * Request on MemberReqVo whose appId is not a string but a nested AppId object holding facebook
 * and weibo strings; build an AppId, fill it, then pass it to setAppId.
 */
package net.lantetix.phone.mvp.data.requestvo;

public class FrMember016ReqVo extends MemberReqVo {
    private AppId appId;

    public FrMember016ReqVo() {
        super();
    }

    public void setAppId(AppId appId) {
        this.appId = appId;
    }

    public static class AppId {
        private String facebook;
        private String weibo;

        public AppId() {
        }

        public void setFacebook(String facebook) {
            this.facebook = facebook;
        }

        public void setWeibo(String weibo) {
            this.weibo = weibo;
        }
    }
}
