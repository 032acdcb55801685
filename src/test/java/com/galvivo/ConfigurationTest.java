/*
 * Checks that Configuration reads the shipped hive_config: app id, sandbox zone, analytics send
 * limit, Facebook permissions, server id GLOBAL-1 and seven providers. It also checks that setters
 * read back what was set, that provider lookup ignores case, how game languages are chosen, and
 * that permission view data comes from string resources.
 */
package com.galvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvivo.impl.ConfigurationImpl;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class ConfigurationTest extends SdkTestCase {

    @Test
    @SuppressWarnings("unchecked")
    public void readsTheShippedHiveConfigAndRoundTripsSettings() {
        assertEquals("com.galvivo.sdk.example", Configuration.getAppId());
        assertEquals(Configuration.ZoneType.SANDBOX, Configuration.getZone());
        assertEquals(5, Configuration.getAnalyticsSendLimit());
        assertEquals(List.of("public_profile", "email"), Configuration.getFacebookPermissions());

        Map<String, Object> map = Configuration.getConfiguration();
        Map<String, Object> common = (Map<String, Object>) map.get("commonConfiguration");
        assertEquals("GLOBAL-1", common.get("@serverId"));
        List<Object> providers = (List<Object>) ((Map<String, Object>) map.get("providers")).get("provider");
        assertEquals(7, providers.size());

        // Server id and read timeout are set back to GLOBAL-1 and 8 afterwards, since other tests
        // key backend data by GLOBAL-1; the analytics cycle is left at 0.5 s.
        Configuration.setServerId("KR-2");
        Configuration.setHttpReadTimeout(3);
        Configuration.setAnalyticsSendCycleSeconds(0.5f);
        assertEquals("KR-2", Configuration.getServerId());
        assertEquals(3, Configuration.getHttpReadTimeout());
        assertEquals(0.5f, Configuration.getAnalyticsSendCycleSeconds(), 0);
        Configuration.setServerId("GLOBAL-1");
        Configuration.setHttpReadTimeout(8);
    }

    @Test
    public void providerLookupIgnoresCaseAndAnswersEmptyWhenAbsent() throws Exception {
        // "line" in lower case finds the provider; the second AppsFlyer event's value is
        // af_purchase.
        assertEquals("1600000001", ConfigurationImpl.getInstance().getProviderFromHiveConfig("line").getString("@channelId"));
        assertEquals("af_purchase", ConfigurationImpl.getInstance().getProviderFromHiveConfig("AppsFlyer")
                .getJSONObject("events").getJSONArray("event").getJSONObject(1).getString("@value"));
        // An unknown provider gives an empty JSON object, not null.
        assertEquals(0, ConfigurationImpl.getInstance().getProviderFromHiveConfig("NoSuchProvider").length());
    }

    @Test
    public void setGameLanguageAppliesSupportedCodesAndFallsBack() {
        // A supported code is answered in lower case, so "ZH-HANT" gives "zh-hant".
        assertEquals("zh-hant", Configuration.setGameLanguage("ZH-HANT"));
        assertEquals("ko", Configuration.setGameLanguage("ko"));
        // An unsupported code takes the device's language (English here).
        assertEquals("en", Configuration.setGameLanguage("xx"));
    }

    @Test
    public void permissionViewDataComesFromThePermissionStrings() {
        // The English data has its title and a single common entry, both taken from the permission
        // string resources.
        PermissionView.PermissionViewData data = Configuration.getPermissionViewData(Configuration.HIVELanguage.HIVELanguageEN);
        assertEquals(host.getString(com.td.hardlevelling.resources.R.string.hive_permission_ui_title), data.title);
        assertEquals(1, data.commons.size());
        assertEquals(host.getString(com.td.hardlevelling.resources.R.string.hive_permission_common_desc), data.commons.get(0).description);
        // The SDK's manifest asks for no permission of a notice group.
        assertTrue(data.permissions.isEmpty());
    }
}
