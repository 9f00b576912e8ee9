// Test hook of the ad stand-ins in stubs/ (no library): ads answer "no fill" unless a test gives them an ad with giveAds(), for the running application only.
package standin;

public final class TestAds {
    private boolean fill;

    private TestAds() {
    }

    /** From now on every ad request of the running application gets an ad. */
    public static void giveAds() {
        AppScope.get(TestAds.class, TestAds::new).fill = true;
    }

    public static boolean hasFill() {
        return AppScope.get(TestAds.class, TestAds::new).fill;
    }
}
