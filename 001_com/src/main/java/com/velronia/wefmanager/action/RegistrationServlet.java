/*
 * Handles product registration. process chooses, from a request parameter, between validating the
 * online form, saving a key entered by hand, or showing the register page. Online registration
 * checks the form, sends the fields URL-encoded to a service whose base address comes from
 * Settings, and stores the license it returns. A key entered by hand is checked locally by
 * LicenseChecker against the licensed user count. On success, either path writes company and
 * license to Settings, saves them, reloads LicenseState and forwards to config; rejections show
 * the manual page.
 */
package com.velronia.wefmanager.action;

import com.velronia.errors.AppException;
import com.velronia.errors.ConfigException;
import com.velronia.mail.attach.MimeParser;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.core.LicenseChecker;
import com.velronia.wefmanager.listing.LicenseState;
import com.velronia.wefmanager.state.ServerStateChecker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.StringDecoder;

public class RegistrationServlet extends AbstractPage {

    private String registerPage = "Register.jsp";

    private String manualPage = "RegistrationManual.jsp";

    /**
     * companyParam and licenseParam each serve as both the request parameter name and the Settings
     * key.
     */
    private String companyParam = "company";

    private String licenseParam = "";

    private void saveRegistration() {
        String company = request.getParameter(companyParam);
        String license = request.getParameter(licenseParam);
        int users = new ServerStateChecker().getLicenseCount();

        LicenseChecker checker = new LicenseChecker();
        // The key is validated against the user count from ServerStateChecker; any status of 1 or
        // more is accepted.
        int status = checker.validateKey(license, company, users);

        if (status >= 1) {
            try {
                 
                Settings.getInstance().putParameter(companyParam, company, (short) 1);
                Settings.getInstance().putParameter(licenseParam, license, (short) 1);
                Settings.getInstance().putParameter("userCount", "", (short) 2);
                Settings.getInstance().saveSettings();

                // Reload the license
                LicenseState.getInstance().loadLicense();

                servlet.forwardTo("config", request,
                        response);
            } catch (ConfigException e) {
            }
        } else {
            // A rejected key sets an attribute for the manual page, which is then shown again.
            request.setAttribute(StringDecoder.m(""), StringDecoder.m(""));
            showManualPage();
        }

    }

    @Override
    public boolean process() {
        String what;

        // The assignment in the first test lets the later branches reuse what. A missing or
        // unknown value shows the register page. process returns false on every path.
        if ((what = request.getParameter(StringDecoder.m(""))) != null && (what.equals(""))) {
            validateRegistration();
        } else if (what != null && what.equals(StringDecoder.m(""))) {
            saveRegistration();
        } else {
            showRegisterPage();
        }

        return false;
    }

    private void showRegisterPage() {
        // The register page gets the stored adminEmail setting.
        request.setAttribute(StringDecoder.m(""), Settings.getInstance().getValue("adminEmail", ""));
        display(registerPage);
    }

    private void showManualPage() {
        display(manualPage);
    }

    private void registerOnline(String country, String license,
            String company, String email, String admin) {

        try {
            // Prepare the URL
            String urlText = StringDecoder.m("")
                    + URLEncoder.encode(country, "UTF-8")
                    + StringDecoder.m("")
                    + URLEncoder.encode(license, "UTF-8")
                    + StringDecoder.m("")
                    + URLEncoder.encode(company.trim(), "UTF-8")
                    + StringDecoder.m("")
                    + URLEncoder.encode(admin, "UTF-8")
                    + StringDecoder.m("")
                    + URLEncoder.encode(email, "UTF-8") + StringDecoder.m("");

            // The query is appended to a base address read from Settings. The body returned by
            // readUrl then replaces the license the user typed.
            urlText = Settings.getInstance().getString(StringDecoder.m("")) + urlText;
            license = FileUtils2.readUrl(urlText);

            // Write settings file
            if (license != null && !license.toLowerCase().startsWith(StringDecoder.m(""))) {
                Settings.getInstance().putParameter(companyParam, company, (short) 1);
                Settings.getInstance().putParameter(licenseParam, license.trim(), (short) 1);
                Settings.getInstance().putParameter("userCount", "", (short) 2);
                Settings.getInstance().saveSettings();

                // Reload the license
                LicenseState.getInstance().loadLicense();

                servlet.forwardTo("config", request,
                        response);
            } else {
                showManualPage();
            }
        } catch (AppException e) {
            Logger2.log(40000, this, e.getMessage(), e);
            showManualPage();
        } catch (ConfigException e) {
            Logger2.log(40000, this, e.getMessage(), e);
            showManualPage();
        } catch (UnsupportedEncodingException e) {
            Logger2.log(40000, this, e.getMessage(), e);
            showManualPage();
        }
    }

    /**
     * Each missing field appends its own message to score, so several problems are reported
     * together. The email must also pass MimeParser.isValidAddress; admin is not checked. Any
     * message sends the user back to the register page.
     */
    private void validateRegistration() {
        String country = request.getParameter(StringDecoder.m(""));
        String license = request.getParameter(StringDecoder.m(""));
        String company = request.getParameter(companyParam);
        String email = request.getParameter(StringDecoder.m(""));
        String admin = request.getParameter(StringDecoder.m(""));
        StringBuffer score = new StringBuffer();

        if (country == null || country.trim().length() == 0) {
            score.append(StringDecoder.m(""));
        }
        if (license == null || license.trim().length() == 0) {
            score.append(StringDecoder.m(""));
        }
        if (company == null || company.trim().length() == 0) {
            score.append(StringDecoder.m(""));
        }
        if (email == null || email.trim().length() == 0
                || !MimeParser.isValidAddress(email)) {
            score.append(StringDecoder.m(""));
        }

        if (score.length() > 0) {
            request.setAttribute(StringDecoder.m(""), score.toString());
            showRegisterPage();

        } else {
            LicenseChecker checker = new LicenseChecker();
            // When LicenseChecker's flag file exists, a fixed suffix is added to company before it
            // is sent online.
            if (checker.getFlagFile().exists()) {
                company += StringDecoder.m("");
            }

            registerOnline(country, license, company, email, admin);
        }
    }
}
