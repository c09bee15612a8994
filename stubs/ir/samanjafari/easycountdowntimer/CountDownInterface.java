// Stand-in for the EasyCountDownTimer library (not served by any registry here).
package ir.samanjafari.easycountdowntimer;

public interface CountDownInterface {
    void onTick(long millisLeft);

    void onFinish();
}
