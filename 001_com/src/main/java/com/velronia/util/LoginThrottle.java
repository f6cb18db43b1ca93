package com.velronia.util;

import com.velronia.core.log.Logger2;
import com.velronia.dns.DnsResolver;
import com.velronia.dns.IpAddressUtils;
import com.velronia.sradef.auth.types.AttemptType;

import unnamed.StringDecoder;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Keeps track of failed access attempts per address and attempt type.
 * If an address exceeds the configured number of failures, it is added
 * to the block list.  The list can be reviewed, individual addresses
 * cleared, and the block list is loaded from disk on startup.
 */
public class LoginThrottle
{

   // Singleton instance...

   private static LoginThrottle instance = null;

   public static LoginThrottle getInstance()
   {
      if (instance == null) {
         instance = new LoginThrottle();
      }
      return instance;
   }

   // Fields...

   private FileBackedList fileStore;           // Hosts that are never blocked
   private Set<String> blockedAddresses;       // Addresses denied access
   private List<String> cidrRanges;            // Blocked CIDR ranges (subnet-based blocks)
   private Hashtable<AttemptKey, Integer> attemptCounts; // Per (address,category) failure counts
   private int threshold;                      // Max failures before block
   private String listPath;                    // File path for blocked address list

   /**
    * Loads the blocked address list from disk.
    *
    * @return the number of addresses on the blocked address list, or
    *         -1 if the list file does not exist
    */
   public int loadBlockList() {

      blockedAddresses = new HashSet<String>();
      cidrRanges = new ArrayList<String>();

      File listFile = new File(listPath);
      if (!listFile.exists()) {
         return -1;
      }

      try  {
         FileReader fReader = new FileReader(listFile);
         LineNumberReader reader = new LineNumberReader(fReader);
         String v;
         while (true) {
            v = reader.readLine();
            if (v == null) {
               break;
            }
            if (v.trim().startsWith(StringDecoder.decode(""))) {
               // This is a header information we don't care
               continue;
            }
            if (v.trim().length() == 0) { // skip empty lines
               continue;
            }
            v = v.trim();
            blockedAddresses.add(v);
            if (v.indexOf('/') > 0) {
               cidrRanges.add(v);
            }
         }
         fReader.close();
      }
      catch (IOException e) {
         Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
      }

      return blockedAddresses.size();
   }

   // Utility Operations --------------------------------------------------------------------------------------------

   public boolean isBlocked(String address) {
      boolean blocked = blockedAddresses.contains(address);
      if (!blocked) {
         // Check CIDR ranges (subnet-based blocks)
         for (String cidr : cidrRanges) {
            if (IpAddressUtils.isAddressMatch(address, cidr)) {
               blocked = true;
               break;
            }
         }
      }
      if (blocked) {
         Logger2.log(10000, StringDecoder.decode("")
               , address);
      }
      return blocked;
   }

   public boolean clearAddress(String address) {
      List<AttemptKey> keysToRemove = new ArrayList<AttemptKey>();
      for (Enumeration<AttemptKey> e = attemptCounts.keys(); e.hasMoreElements();) {
         AttemptKey key = e.nextElement();
         if (key.address.equals(address)) {
            keysToRemove.add(key);
         }
      }
      for (AttemptKey key : keysToRemove) {
         attemptCounts.remove(key);
      }
      return blockedAddresses.remove(address);
   }

   public void setListPath(String v) {
      listPath = v;
   }

   public String getListPath() {
      return listPath;
   }

   private boolean isExcludedHost(String address) {

      String resolvedHostname = DnsResolver.resolveAddress(address);
      // several names come joined; the last one is compared, as before
      String lastName = resolvedHostname.substring(resolvedHostname.lastIndexOf(FileUtils2.SEPARATOR) + 1);
      for (Iterator<String> i = fileStore.getItems(false).iterator(); i.hasNext();) {
         String listedHost = i.next();
         // the name is the listed host or a name under it, and it resolves back to the address
         if (("." + lastName).endsWith(listedHost.startsWith(".") ? listedHost : "." + listedHost)
               && FileUtils2.resolvesTo(lastName, address)) {
            Logger2.log(20000, this, StringDecoder.decode("") + address + StringDecoder.decode("") + resolvedHostname);
            return true;
         }
      }
      return false;
   }

   public void block(String address) {
      if (address == null) {
         return;
      }
      blockedAddresses.add(address);
   }

   /**
    * Records a failed access attempt from the specified address of the
    * specified access attempt type and returns the count of failures.
    *
    * @param address the address that is trying to login.
    * @param attemptType is the type of the access attempt.
    * @return the number of failures, or -1 if the attempt was not recorded.
    */
   public int recordAttempt(String address, AttemptType attemptType) {
      return recordAttemptDetailed(address, attemptType, null);
   }

   private LoginThrottle()
   {
      blockedAddresses = new HashSet<String>();
      cidrRanges = new java.util.ArrayList<String>();
      attemptCounts = new Hashtable<AttemptKey, Integer>();
      threshold = Integer.parseInt(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
      listPath = FileUtils2.baseDir + StringDecoder.decode("");

      fileStore = new FileBackedList(false, false, false) {
         @Override
         protected File getFile() { return new File("", StringDecoder.decode("")); }
      };

      // Load the block list upon class instantiation.

      loadBlockList();

      Logger2.log(10000, this, StringDecoder.decode("") + blockedAddresses.size());
   }

   public String serializeCategories() {
      StringBuffer b = new StringBuffer();
      b.append(StringDecoder.decode("")).append(AttemptType.USER_LOGIN.ordinal()).append("\r\n");
      b.append(StringDecoder.decode("")).append(AttemptType.SHARE_PASSWORD.ordinal()).append("\r\n");
      b.append(StringDecoder.decode("")).append(AttemptType.ADMIN_LOGIN.ordinal()).append("\r\n");
      b.append(StringDecoder.decode("")).append(AttemptType.API_REQUEST.ordinal()).append("\r\n");
      b.append(StringDecoder.decode("")).append(AttemptType.FILE_TRANSFER.ordinal()).append("\r\n");
      b.append(StringDecoder.decode("")).append(AttemptType.PASSWORD_RESET.ordinal()).append("\r\n");
      b.append(StringDecoder.decode("")).append(AttemptType.REGISTRATION.ordinal()).append("\r\n");
      return b.toString();
   }

   public Iterator<String> iterateBlocked(boolean sort) {
      if (!sort) {
         return blockedAddresses.iterator();
      }
      List<String> l = new ArrayList<String>();
      l.addAll(blockedAddresses);
      Collections.sort(l);
      return l.iterator();
   }

   public List<String> listAttemptCounts() {
      List<String> l = new ArrayList<String>();
      for(Enumeration<AttemptKey> e = attemptCounts.keys(); e.hasMoreElements();) {
         AttemptKey k = e.nextElement();
         l.add(k.toString() + StringDecoder.decode("") + attemptCounts.get(k));
      }
      return l;
   }

   /**
    * Records a failed access attempt from the specified address of the
    * specified access attempt type and returns the count of failures.
    *
    * @param address the address that is trying to login.
    * @param attemptType is the type of the access attempt.
    * @param user the user login that was attempted, may be null
    * @return the number of failures, or -1 if the attempt was not recorded.
    */
   public int recordAttemptDetailed(String address, AttemptType attemptType, String user) {

      // Check if restriction is enabled
      String enabled = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
      if (!enabled.equalsIgnoreCase(StringDecoder.decode(""))) {
         return -1;
      }

      if (PatternList.getInstance().matches(address)) {
         // Attempts from addresses on the pattern list are never recorded
         return -1;
      }

      // Add an attempt...

      AttemptKey key = new AttemptKey(address, attemptType);
      Integer count = attemptCounts.get(key);
      if (count == null || count.intValue() == 0) {
         count = Integer.valueOf(1);
         attemptCounts.put(key, count);
      }
      else {
         count = Integer.valueOf(count.intValue() + 1);
         attemptCounts.put(key, count);
      }

      // Maybe block this address?

      if (count.intValue() > threshold) {
         if (!blockedAddresses.contains(address)) {

            if (System.getProperty(StringDecoder.decode(""), "").equalsIgnoreCase(StringDecoder.decode(""))) {
               Logger2.log(40000, this, StringDecoder.decode("") + address +
                        StringDecoder.decode("") + count.intValue() +
                        StringDecoder.decode("") + attemptType +
                        StringDecoder.decode("") + (user!=null ? user : ""));
            }
            else {
               Logger2.log(20000, this, StringDecoder.decode("") + address +
                        StringDecoder.decode("") + count.intValue() +
                        StringDecoder.decode("") + attemptType);
            }
            if (isExcludedHost(address)) {
               // Blocking not applied for an excluded host
               // Reset the failure count for this address/type to start fresh
               attemptCounts.remove(key);
               return count.intValue();
            }

            block(address);
         }
      }

      return count.intValue();
   }

   // Inner Classes -------------------------------------------------------------------------------------

   /**
    * Key for an address and attempt type pair, since attempt types are
    * counted individually.
    */
   private static final class AttemptKey
   {
      final AttemptType attemptType;
      final String address;

      AttemptKey(String address, AttemptType attemptType) {
         this.address = address;
         this.attemptType = attemptType;
      }

      @Override
      public int hashCode() {
         return toString().hashCode();
      }

      @Override
      public String toString() {
         return address + "" + attemptType.ordinal();
      }

      @Override
      public boolean equals(Object obj) {
         if (obj instanceof AttemptKey) {
            AttemptKey compareKey = (AttemptKey)obj;
            return (attemptType == compareKey.attemptType && address.equals(compareKey.address));
         }
         else {
            return false;
         }
      }
   }
}
