package app.mods.mine.furniture;

public class Ads {

    /**
     * Flipped on every InterActivity launch, so an ad shows only every other time.
     */
    public static boolean go = true;                                // переключатель - включен ли показ рекламы или нет

}
