// Stand-in for Minecraft's link confirmation: opens a screen asking to open the address, which returns to the parent.
package net.minecraft.client.gui.screens;

import java.net.URI;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    public final Screen parent;
    public final URI uri;

    private ConfirmLinkScreen(Screen parent, URI uri) {
        super(Component.literal("Open " + uri + "?"));
        this.parent = parent;
        this.uri = uri;
    }

    public static void confirmLinkNow(Screen parent, URI uri) {
        Minecraft.getInstance().setScreen(new ConfirmLinkScreen(parent, uri));
    }
}
