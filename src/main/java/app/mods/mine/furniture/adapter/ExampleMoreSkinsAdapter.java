package app.mods.mine.furniture.adapter;

import android.content.Context;

import app.mods.mine.furniture.model.ExampleModsItem;
import app.mods.mine.furniture.model.ExampleMoreSkinsItem;

import java.util.ArrayList;

/**
 * Shows skins the way ExampleModsAdapter shows mods: both items carry the same fields, so each
 * skin is handed on as a mod item in the same position.
 */
public class ExampleMoreSkinsAdapter extends ExampleModsAdapter {

    public ExampleMoreSkinsAdapter(Context context, ArrayList<ExampleMoreSkinsItem> exampleList) {
        super(context, asModsItems(exampleList));
    }

    private static ArrayList<ExampleModsItem> asModsItems(ArrayList<ExampleMoreSkinsItem> skins) {
        ArrayList<ExampleModsItem> items = new ArrayList<>();
        for (ExampleMoreSkinsItem skin : skins) {
            items.add(new ExampleModsItem(skin.getCreator(), skin.getLikeCount(), skin.getAppUrl(),
                    skin.getmPackageName(), skin.getmImage()));
        }
        return items;
    }
}
