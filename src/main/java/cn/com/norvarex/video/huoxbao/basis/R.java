package cn.com.norvarex.video.huoxbao.basis;

public final class R {

    private R() {
        // Don't instantiate this class
    }

}
