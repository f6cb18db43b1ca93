package com.velronia.http;

public class MimeParseException extends Exception {
}
