/*
 * Serializable bean describing a device: issuer, name and serial as byte buffers, firmware and
 * standard versions, asymmetric, symmetric and hash algorithm capability words, and the largest
 * data size for one operation. The full constructor and the setters store the given arrays by
 * reference, so later changes the caller makes to those arrays show through the getters. toString
 * renders every field into one multi-line report.
 */
package com.ralvalor.hsm.api.bean;

import java.io.Serializable;

/**
 * 设备信息
 *
 */
public class DeviceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The three text buffers start as 40 zero bytes each, but the setters and the constructor
	 * accept arrays of any length.
	 */
	private byte[] issuerName = new byte[40]; //发行方名称
	private byte[] deviceName = new byte[40]; //设备名称
	private byte[] deviceSerial = new byte[40]; //设备序列号
	private int deviceVersion; //设备固件版本
	private int standardVersion; //标准版本号
	/**
	 * toString reads elements 0 and 1, so any array set here needs at least two elements or
	 * formatting throws ArrayIndexOutOfBoundsException.
	 */
	private int[] asymAlgAbility = new int[2]; //非对称算法能力
	private int symAlgAbility; //对称算法能力
	private int hashAlgAbility; //杂凑算法能力
	private int bufferSize; //支持的最大单次运算数据量

	public DeviceInfo() {}

	public DeviceInfo(byte[] issuerName, byte[] deviceName, byte[] deviceSerial,
			int deviceVersion, int standardVersion, int[] asymAlgAbility,
			int symAlgAbility, int hashAlgAbility, int bufferSize) {
		super();
		this.issuerName = issuerName;
		this.deviceName = deviceName;
		this.deviceSerial = deviceSerial;
		this.deviceVersion = deviceVersion;
		this.standardVersion = standardVersion;
		this.asymAlgAbility = asymAlgAbility;
		this.symAlgAbility = symAlgAbility;
		this.hashAlgAbility = hashAlgAbility;
		this.bufferSize = bufferSize;
	}

	public byte[] getIssuerName() {
		return issuerName;
	}

	public void setIssuerName(byte[] issuerName) {
		this.issuerName = issuerName;
	}

	public byte[] getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(byte[] deviceName) {
		this.deviceName = deviceName;
	}

	public byte[] getDeviceSerial() {
		return deviceSerial;
	}

	public void setDeviceSerial(byte[] deviceSerial) {
		this.deviceSerial = deviceSerial;
	}

	public int getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(int deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public int getStandardVersion() {
		return standardVersion;
	}

	public void setStandardVersion(int standardVersion) {
		this.standardVersion = standardVersion;
	}

	public int[] getAsymAlgAbility() {
		return asymAlgAbility;
	}

	public void setAsymAlgAbility(int[] asymAlgAbility) {
		this.asymAlgAbility = asymAlgAbility;
	}

	public int getSymAlgAbility() {
		return symAlgAbility;
	}

	public void setSymAlgAbility(int symAlgAbility) {
		this.symAlgAbility = symAlgAbility;
	}

	public int getHashAlgAbility() {
		return hashAlgAbility;
	}

	public void setHashAlgAbility(int hashAlgAbility) {
		this.hashAlgAbility = hashAlgAbility;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	@Override
	public String toString() {
		String formatLog = "DeviceInfo:";
		formatLog += "\n\t IsserName      : %s";
		formatLog += "\n\t DeviceName     : %s";
		formatLog += "\n\t DeviceSerial   : %s";
		formatLog += "\n\t DeviceVersion  : %X";
		formatLog += "\n\t StandardVersion: %X";
		formatLog += "\n\t AsymAlgAbility : %X, %X";
		formatLog += "\n\t SymAlgAbility  : %X";
		formatLog += "\n\t HashAlgAbility : %X";
		formatLog += "\n\t BufferSize     : %d bytes";
		// Byte buffers are decoded with the platform default charset, and any zero padding stays
		// in the string as NUL characters. Versions and ability words print as uppercase hex, so a
		// deviceVersion of 256 shows as 100, while bufferSize prints in decimal. A null array
		// field makes this throw NullPointerException.
		return String.format(formatLog, new String(this.issuerName),
				new String(this.deviceName), new String(this.deviceSerial),
				this.deviceVersion, this.standardVersion,
				this.asymAlgAbility[0], this.asymAlgAbility[1],
				this.symAlgAbility, this.hashAlgAbility, this.bufferSize);
	}


}
