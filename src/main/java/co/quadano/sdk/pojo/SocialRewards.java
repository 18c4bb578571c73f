/*
 * Supplies a title, a body and a note, and each getter falls back to built-in English text when
 * its field is null. With no setters and no constructor arguments, the fields are filled only
 * through reflection, for example by Gson matching the field names.
 */
package co.quadano.sdk.pojo;

import co.quadano.sdk.ShareGApplication;

public class SocialRewards {

    private String title;

    private String body;

    private String note;

    public String getTitle() {
        if (title == null) {
            return "title - Share and Earn!";
        }
        return title;
    }

    public String getBody() {

        if (body == null) {
            // The credit count is fetched from ShareGApplication on every call, so the fallback
            // text always shows its current value.
            return "Post a fb \"traveling-to\" post to share with your friends where you're going and earn " + ShareGApplication.getSocialRewardsCrtedits() + " free inflight wifi credits";
        }
        return body;
    }

    public String getNote() {
        if (note == null) {
            return "Pro Tip: Make sure to include #melreren in your post so we can give you credits.";
        }
        return note;
    }


}
