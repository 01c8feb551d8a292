/*
 * Lets Mod Menu open the mod's config screen.
 */
package dev.dorlelix.fabric.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.dorlelix.client.gui.DorleLixConfigScreen;

/** Exposes the config screen to Mod Menu. */
public final class DorleLixModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The constructor reference serves as the factory, so each call builds a new screen from
        // the parent screen that Mod Menu supplies.
        return DorleLixConfigScreen::new;
    }
}
