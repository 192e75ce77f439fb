/*
 * Stand-in for the ad SDK's listener type, which no registry here serves; app.ads.AdView only
 * passes it on.
 */
package ads;

public class AdListener {
}
