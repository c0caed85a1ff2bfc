package kr.dradavan.light;

// Blinks the LED in a pattern (1 short, 2 long, 0 pause) while SOS is on

class SosBlinker extends Thread {
    private static final int SHORT = 200;
    private static final int LONG = 600;

    private final SmartLight smartLight;
    private final String pattern;

    SosBlinker(SmartLight smartLight, String pattern) {
        this.smartLight = smartLight;
        this.pattern = pattern;
    }

    @Override
    public void run() {
        try {
            while (smartLight.sosOn) {
                for (int i = 0; i < pattern.length() && smartLight.sosOn; i++) {
                    char signal = pattern.charAt(i);
                    if (signal == '0') {
                        sleep(LONG);
                        continue;
                    }

                    SmartLight.setFlashOn(smartLight);
                    sleep(signal == '1' ? SHORT : LONG);

                    // the LED button may have taken the light over
                    if (!smartLight.flashOn) smartLight.turnOffFlash();
                    sleep(SHORT);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
