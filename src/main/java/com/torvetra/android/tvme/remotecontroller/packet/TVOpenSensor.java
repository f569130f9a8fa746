/*
 * Request from the TV to turn on phone sensors, holding a sensor count and arrays of sensor types
 * and their delays.
 */
package com.torvetra.android.tvme.remotecontroller.packet;

/**
 * (SENSOR_RESULT)电视端要求开启手机传感器的包，类型15：传感器个数、各传感器类型和延迟
 */
public class TVOpenSensor extends Packet {

	private byte sensorCount;
	private byte[] sensorTypes;
	private int[] delays;

	public TVOpenSensor(byte type) {
		super(type);
	}

	public void setSensorCount(byte sensorCount) {
		this.sensorCount = sensorCount;
	}

	public void setSensorTypes(byte[] sensorTypes) {
		this.sensorTypes = sensorTypes;
	}

	public void setDelays(int[] delays) {
		this.delays = delays;
	}
}
