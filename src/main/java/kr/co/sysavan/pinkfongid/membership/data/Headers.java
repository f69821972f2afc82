/*
 * Builds the HTTP header map for one request from a shared set of default headers plus an optional
 * bearer token. Each instance copies the static defaults when it is constructed. Later changes to
 * the defaults therefore reach only Headers built afterwards. Equality and hashing use only the
 * access token, not the resulting map.
 */
package kr.co.sysavan.pinkfongid.membership.data;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class Headers {
   public static final Companion Companion = new Companion();
   public static final String AUTHORIZATION = "Authorization";
   public static final String LANG = "pfm-lang";
   public static final String TIMEZONE = "pfm-timezone";
   public static final String PKG_NAME = "pfm-app_pkg_name";
   public static final String APP_VER = "pfm-app_ver";
   public static final String OS = "pfm-os";
   public static final String OS_VER = "pfm-os_ver";
   public static final String COUNTRY = "pfm-country";
   /**
    * Shared and mutable, and handed out directly by getDefaultHeaders. It keeps insertion order,
    * but each instance copies it into a HashMap, which does not keep that order.
    */
   private static final Map<String, String> defaultHeaders = new LinkedHashMap<>();
   private final String accessToken;
   private final Map<String, String> headerMap;

   	public static final Map getDefaultHeaders() {
      	return defaultHeaders;
	}

	public final Map<String, String> getHeaderMap() {
      	return this.headerMap;
	}

	@Override
	public String toString() {
      	return "Headers(accessToken=" + this.accessToken + ')';
	}

	@Override
	public int hashCode() {
      	String token = this.accessToken;
      	return token == null ? 0 : token.hashCode();
       }

	@Override
	public boolean equals(Object other) {
      	if (this == other) {
			return true;
		} else if (!(other instanceof Headers)) {
			return false;
		} else {
			Headers headers = (Headers)other;
	  	if (!Intrinsics.areEqual(this.accessToken, headers.accessToken)) {
			return false;
		} else {
			return true;
		}
		}
	}

	public Headers(String accessToken) {
      super();
      this.accessToken = accessToken;
      // Working on a copy keeps per-request entries such as Authorization out of the shared
      // defaults.
      Map<String, String> map = new HashMap<>(defaultHeaders);
      if (this.accessToken != null) {
         // For the token "abc" the entry is Authorization: Bearer abc. A null token leaves the
         // header out entirely.
         map.put("Authorization", "Bearer ".concat(this.accessToken));
      }

      this.headerMap = map;
    }


	public static final class Companion {
	}
}
