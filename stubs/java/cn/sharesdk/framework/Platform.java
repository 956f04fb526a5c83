// Stand-in for ShareSDK, which no registry serves: a platform to share to. Sharing hands the content to the
// platform's app; none of those apps is on this phone, so a share reports an error.
package cn.sharesdk.framework;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener actionListener) {
        listener = actionListener;
    }

    public void share(ShareParams params) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, new IllegalStateException(name + " client is not installed"));
        }
    }

    public static class ShareParams {
        private String title;
        private String url;
        private String titleUrl;
        private String imagePath;
        private String text;
        private int shareType;

        public void setTitle(String value) {
            title = value;
        }

        public void setUrl(String value) {
            url = value;
        }

        public void setTitleUrl(String value) {
            titleUrl = value;
        }

        public void setImagePath(String value) {
            imagePath = value;
        }

        public void setText(String value) {
            text = value;
        }

        public void setShareType(int type) {
            shareType = type;
        }
    }
}
