/*
 * Stores wind angle, wind strength and weather state in the overworld's saved data so they carry
 * over between server sessions. getServerState finds or creates the one instance through
 * WIND_DATA_TYPE, and setWindData replaces all three values together and flags them for saving.
 * Both the codec defaults and the no-arg constructor start at angle 0, strength 5 and weather 0.
 */
package net.nortemex.immersivewind.wind;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class WindSaveData extends SavedData {
	public static final Identifier ID = Identifier.fromNamespaceAndPath("immersivewind", "wind_data");

	private float windAngle;
	private int windStrength;
	private int weatherState;
	
	/**
	 * A field missing from stored data falls back to its default instead of failing the load.
	 */
	public static final com.mojang.serialization.Codec<WindSaveData> CODEC = RecordCodecBuilder.create(instance ->
		instance.group(
			Codec.FLOAT.fieldOf("wind_angle").orElse(0.0f).forGetter(WindSaveData::getWindAngle),
			Codec.INT.fieldOf("wind_strength").orElse(5).forGetter(WindSaveData::getWindStrength),
			Codec.INT.fieldOf("weather_state").orElse(0).forGetter(WindSaveData::getWeatherState)
		).apply(instance, WindSaveData::new)
	);
	
	public WindSaveData(float windAngle, int windStrength, int weatherState) {
		this.windAngle = windAngle;
		this.windStrength = windStrength;
		this.weatherState = weatherState;
	}
	
	/**
	 * Uses the no-arg constructor when no stored data exists yet, and the codec to read and write
	 * it.
	 */
	public static final SavedDataType<WindSaveData> WIND_DATA_TYPE = new SavedDataType<>(
		ID,
		WindSaveData::new,
		CODEC,
		DataFixTypes.LEVEL
	);
	
	public WindSaveData() {
		this.windAngle = 0.0F;
		this.windStrength = 5;
		this.weatherState = 0;
	}
	
	// Access persistent state from server
	public static WindSaveData getServerState(MinecraftServer server) {
		if (server == null) {
			throw new IllegalStateException("Attempted to access wind save data with null server");
		}
		
		ServerLevel serverWorld = server.getLevel(Level.OVERWORLD);
		if (serverWorld == null) {
			throw new IllegalStateException("Overworld not available for wind save data");
		}
		
		// Storage is always taken from the overworld, so every dimension shares this one wind
		// state.
		return serverWorld.getDataStorage().computeIfAbsent(WIND_DATA_TYPE);
	}

	public void setWindData(float angle, int strength, int weather) {
		this.windAngle = angle;
		this.windStrength = strength;
		this.weatherState = weather;
		// Without setDirty the new values stay in memory and are not written on the next save.
		this.setDirty();
	}
	
	public float getWindAngle() {
		return windAngle;
	}
	
	public int getWindStrength() {
		return windStrength;
	}
	
	public int getWeatherState() {
		return weatherState;
	}
}
