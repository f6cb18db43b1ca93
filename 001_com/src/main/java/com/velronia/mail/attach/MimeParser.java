package com.velronia.mail.attach;

public class MimeParser {
}
