package com.zentalia.lpvr.blelib.spp;

import java.util.UUID;

public class BtConfig {

  // 经典蓝牙 SPP UUID
  public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  // 经典蓝牙 SPP UUID（备用）
  public static final UUID sppUuidAlt = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  // BLE 服务 UUID
  public static final UUID bleServiceUuid = UUID.fromString("931C7E8A-540F-4686-B798-E8DF0A2AD9F7");

  // GATT 特征值的 UUID
  public static final UUID bleCharacteristicUuid =
          UUID.fromString("941D7F8B-5510-4787-B899-E9E00B2BDAF8");
}
