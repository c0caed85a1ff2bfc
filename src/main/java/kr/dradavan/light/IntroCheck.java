package kr.dradavan.light;

// Stand-in for the licence server's check: no licence server can be had here, so the answer is
// always a refusal (non-zero lastResponse) and the licence is never checked. Nothing sets them to pass.

class IntroCheck {
    static final int NOT_LICENSED = 1;

    static int lastResponse = NOT_LICENSED;
    static boolean licenseChecked = false;
}
