package com.velronia.wefmanager.actions2;

import com.velronia.wefmanager.support.SharedFileRegistry;
import com.velronia.wefmanager.support.UserDetails;

import unnamed.StringDecoder;

/** Validates an access code and forwards the request on success. **/
public class LoginAction extends BasePage {

   @Override
   public boolean checkAccess() {
      String accessCode = request.getParameter("");
      if (accessCode == null) {
         forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
         return false;
      }
      SharedFileRegistry gateEntry = new SharedFileRegistry(accessCode);
      UserDetails accessDetails = gateEntry.findEntry();
      
      if (accessDetails == null) {
         forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
         return false;
      }
      
      // Confirm it is intended for this server
      if (accessDetails.getServer().equalsIgnoreCase(dispatcher.getLoginPage()) == false) {
         forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
         return false;
      }
      
      request.getSession().setAttribute("", accessDetails.getDomain());
      request.setAttribute("", accessDetails.getDomainUser());
      forwardTo(StringDecoder.decode(""));
      
      return true;
   }
}
