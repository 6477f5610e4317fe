package net.nortemex.immersivewind.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.nortemex.immersivewind.TestGame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Tests that change the config file: the mod has loaded it, and each test's changes are undone after it. */
abstract class ConfigFileTestBase {
    static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("immersivewind.json");
    private String saved;

    @BeforeEach
    void startGame() throws IOException {
        // The mod loads its config when it starts.
        new TestGame(false).close();
        saved = Files.readString(FILE);
    }

    @AfterEach
    void restore() throws IOException {
        Files.writeString(FILE, saved);
        ModConfig.loadConfig();
    }
}
