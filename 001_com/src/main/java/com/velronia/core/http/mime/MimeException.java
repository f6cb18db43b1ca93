package com.velronia.core.http.mime;

public class MimeException extends Exception {
}
