package config;

/**
 * The ads_value settings whose share text carries their own app link.
 */
public class AppLinkHelper {
    public static final String INDONESIAN_ADS = "indonesian";
    public static final String CHINESE_ADS = "chinese";
}
