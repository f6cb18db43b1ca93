/*
 * Mutable record of a label, a last-modified time and an attempt count.
 */
package com.velronia.wefmanager.mail;

class StatusHolder {
    String label = null;
    
    long lastModified = 0;
    
    int attempts = 0;
}
