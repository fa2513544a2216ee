/**
 * Stand-in for the ad service, which no registry serves: it shows no ad and hands control straight
 * back to the MIDlet, as the service does once its ad is closed.
 */
public class KichHoatMobileAds {
    public KichHoatMobileAds(Contra_I midlet) {
        midlet.startAppBackupAds(this);
    }
}
