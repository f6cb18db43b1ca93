package com.velronia.util;

public class UdpClient {
}
