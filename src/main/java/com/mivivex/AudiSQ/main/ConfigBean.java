/*
 * Holds the remote configuration as Gson maps it from the server's JSON and as it is cached in
 * SharedPreferences. It also carries one locally tracked value. The top-level fields mirror the
 * response envelope, while the nested DataBean carries the icon index, its time window and a set
 * of URL strings. currentIndex records which component ChangeIconUtils last enabled, so the dialog
 * is skipped when nothing has changed.
 */
package com.mivivex.AudiSQ.main;

public class ConfigBean {

    /**
     * This shared key is sent as the appType query parameter by ConfigUtils.requestConfig.
     * IconDialog also uses it to choose which layout to inflate, and an unknown value falls back
     * to the default layout there.
     */
    public static String type = "saudiAlone" ;


    private String result;
    private String status;
    private String message;
    private String time;
    private DataBean data;
    /**
     * A fresh server response does not overwrite this value, because ConfigUtils copies the
     * previously cached index into the new bean. It is 0 when it has never been set.
     */
    private int currentIndex;

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public DataBean getData() {
        return data;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public class DataBean {

        private String url480;
        private String url720;
        private String url750;
        private String url1080;
        private String url2250;
        private String url3375;
        /**
         * ConfigUtils.getIconIndex reads this target. ChangeIconUtils treats 1 as the alternate
         * component and any other value as the default.
         */
        private int iconIndex;
        /**
         * The icon window bounds are strings parsed with Long.parseLong and compared with
         * System.currentTimeMillis in ConfigUtils.isBetweenDate. An empty string counts as 0, so
         * an empty end time means the window is never open.
         */
        private String iconBeginTime;
        private String iconEndTime;
        private String launchBeginTime;
        private String launchEndTime;

        public void setUrl480(String url480) {
            this.url480 = url480;
        }

        public String getUrl480() {
            return url480;
        }

        public void setUrl720(String url720) {
            this.url720 = url720;
        }

        public String getUrl720() {
            return url720;
        }

        public void setUrl750(String url750) {
            this.url750 = url750;
        }

        public String getUrl750() {
            return url750;
        }

        public void setUrl1080(String url1080) {
            this.url1080 = url1080;
        }

        public String getUrl1080() {
            return url1080;
        }

        public void setUrl2250(String url2250) {
            this.url2250 = url2250;
        }

        public String getUrl2250() {
            return url2250;
        }

        public void setUrl3375(String url3375) {
            this.url3375 = url3375;
        }

        public String getUrl3375() {
            return url3375;
        }

        public void setIconIndex(int iconIndex) {
            this.iconIndex = iconIndex;
        }

        public int getIconIndex() {
            return iconIndex;
        }

        public void setIconBeginTime(String iconBeginTime) {
            this.iconBeginTime = iconBeginTime;
        }

        public String getIconBeginTime() {
            return iconBeginTime;
        }

        public void setIconEndTime(String iconEndTime) {
            this.iconEndTime = iconEndTime;
        }

        public String getIconEndTime() {
            return iconEndTime;
        }

        public void setLaunchBeginTime(String launchBeginTime) {
            this.launchBeginTime = launchBeginTime;
        }

        public String getLaunchBeginTime() {
            return launchBeginTime;
        }

        public void setLaunchEndTime(String launchEndTime) {
            this.launchEndTime = launchEndTime;
        }

        public String getLaunchEndTime() {
            return launchEndTime;
        }
    }
}
