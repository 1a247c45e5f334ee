/*
 * Splits a SIP remote URI string into display name, URI, username, domain and port. parseRemoteUri
 * tries its patterns from most to least specific: a quoted name with a bracketed URI, a quoted
 * name without a bracket, a bracketed URI, then a name before sip:. If none of these yields a
 * visible name, it takes the name from the user part of the URI. A second pass splits the chosen
 * URI into user, host and optional port. The getters trim values and return an empty string for
 * unset parts.
 */
package com.nh.tadu.pjsip;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua2.CallInfo;

public class CallerInfo {
    /**
     * Group 1 is the text after the opening quote up to the next quote; group 2 is the URI between
     * sip: and the final >.
     */
    private final Pattern quotedNameUriPattern = Pattern.compile("^\"([^\"]+).*?sip:(.*?)>$");
    private final Pattern quotedNameUriBarePattern = Pattern.compile("^\"([^\"]+).*?sip:(.*?)$");
    private final Pattern bracketedUriPattern = Pattern.compile("^(.*?)<sip:(.*?)>$");
    private final Pattern prefixedUriPattern = Pattern.compile("^(.*?)sip:(.*?)$");
    private final Pattern sipUriBracketPattern = Pattern.compile("^.*?sip:(.*?)>$");
    private final Pattern sipUriPattern = Pattern.compile("^.*?sip:(.*?)$");
    private final Pattern sipUriSingleCharPattern = Pattern.compile("^.sip:(.*?)$");
    private final Pattern hostPortPattern = Pattern.compile("^(.*?)@(.*?):(.*?)$");
    private final Pattern hostPattern = Pattern.compile("^(.*?)@(.*?)$");

    private String domain;
    private String username;
    private String port;

    private String displayName;
    private String remoteUri;

    public CallerInfo(String remoteUri) {
        this.parseRemoteUri(remoteUri);
    }

    public CallerInfo(CallInfo callInfo) {
        this.parseRemoteUri(callInfo.getRemoteUri());
    }

    private void parseRemoteUri(String remoteUri) {
        // Null or empty input sets both name and URI to Unknown and skips the host split, so
        // username, domain and port read back as empty.
        if (remoteUri == null || remoteUri.isEmpty()) {
            this.remoteUri = "Unknown";
            this.displayName = "Unknown";
            return;
        }
        // Pattern: "Display Name" <sip:...>
        Matcher matcher = quotedNameUriPattern.matcher(remoteUri);
        if (matcher.matches()) {
            this.displayName = matcher.group(1);
            this.remoteUri = matcher.group(2);
        } else {
            // Pattern: "Display Name" sip:... without closing bracket
            matcher = quotedNameUriBarePattern.matcher(remoteUri);
            if (matcher.matches()) {
                // Only the text before the first @ is kept as the name, e.g. "bob@host"
                // sip:bob@host gives bob.
                String[] infos = matcher.group(1).split("@");
                this.displayName = infos[0];
                this.remoteUri = matcher.group(2);
            } else {
                // <sip:...> or Display Name<sip:...>
                matcher = bracketedUriPattern.matcher(remoteUri);
                if (matcher.matches()) {
                    // Input like <sip:100@host> matches with an empty group 1, which leaves a
                    // blank name and triggers the fallback below.
                    String[] infos = matcher.group(1).split("@");
                    this.displayName = infos[0];
                    this.remoteUri = matcher.group(2);
                } else {
                    //Display Name sip:...
                    matcher = prefixedUriPattern.matcher(remoteUri);
                    if (matcher.matches()) {
                        String[] infos = matcher.group(1).split("@");
                        this.displayName = infos[0];
                        this.remoteUri = matcher.group(2);
                    }
                }
                // Reached only when neither quoted pattern matched; a null or blank name is
                // replaced by the user part of the URI.
                if (this.displayName == null || this.displayName.isEmpty() || this.displayName.trim().isEmpty())

                {
                    //Unquoted URI  sip:...>
                    matcher = sipUriBracketPattern.matcher(remoteUri);
                    if (matcher.matches()) {
                        this.remoteUri = matcher.group(1);
                        String[] infos = this.remoteUri.split("@");
                        this.displayName = infos[0];
                    } else {
                        //Unquoted URI with sip prefix sip:...
                        matcher = sipUriPattern.matcher(remoteUri);
                        if (matcher.matches()) {
                            this.remoteUri = matcher.group(1);
                            String[] infos = this.remoteUri.split("@");
                            this.displayName = infos[0];
                        } else {
                            //Single character + sip prefix
                            matcher = sipUriSingleCharPattern.matcher(remoteUri);
                            if (matcher.matches()) {
                                this.remoteUri = matcher.group(1);
                                String[] infos = this.remoteUri.split("@");
                                this.displayName = infos[0];
                            } else {
                                // Unhandled case: return the entire string as URI
                                this.remoteUri = remoteUri;
                                String[] infos = remoteUri.split("@");
                                this.displayName = infos[0].replace("sip:", "");
                            }
                        }
                    }
                }
            }
        }
        // The emptiness check uses the trimming getter, but the patterns below run on the stored
        // untrimmed value.
        if (!TextUtils.isEmpty(getRemoteUri())) {
            // Perform hostname:port regex on the extracted sip URI
            matcher = hostPortPattern.matcher(this.remoteUri);
            if (matcher.matches()) {
                this.username = matcher.group(1);
                this.domain = matcher.group(2);
                this.port = matcher.group(3);
            } else {
                // With no colon after the @, the host-only pattern runs and port stays null, which
                // reads back as empty.
                matcher = hostPattern.matcher(this.remoteUri);
                if (matcher.matches()) {
                    this.username = matcher.group(1);
                    this.domain = matcher.group(2);
                }
            }
        }
    }

    public String getDisplayName() {
        if (this.displayName != null) {
            return this.displayName.trim();
        }
        return "";
    }

    public String getDomain() {
        if (this.domain != null) {
            return this.domain.trim();
        }
        return "";
    }

    public String getPort() {
        if (this.port != null) {
            return this.port.trim();
        }
        return "";
    }

    public String getRemoteUri() {
        if (this.remoteUri != null) {
            return this.remoteUri.trim();
        }
        return "";
    }

    public String getUsername() {
        if (this.username != null) {
            return this.username.trim();
        }
        return "";
    }

    @Override
    public String toString() {
        return String.format("%s %s@%s:%s", this.getDisplayName(), this.getUsername(), this.getDomain(), this.getPort());
    }
}
