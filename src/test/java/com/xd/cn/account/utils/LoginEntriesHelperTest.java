/*
 * Checks how LoginEntriesHelper maps names and type numbers to LoginEntryType, finds a
 * BindEntriesConfig by entry name, and decides from the guest config whether an account can be
 * deleted. The entry lookups reject DEFAULT, while the login lookups accept it. Each test calls
 * the static helpers directly, with no setup.
 */
package com.xd.cn.account.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.common.entities.BindEntriesConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class LoginEntriesHelperTest {

    @Test
    public void entryLookupsIgnoreCaseAndNeverGiveDefault() {
        // Lowercase "taptap" still gives TAP_TAP, and type number 0 gives GUEST.
        assertEquals(LoginEntryType.TAP_TAP, LoginEntriesHelper.getLoginEntryTypeByName("taptap"));
        assertEquals(LoginEntryType.GUEST, LoginEntriesHelper.getLoginEntryTypeByType(0));
        // DEFAULT can't be reached here by the name "Default" or by type -1. An unknown name such
        // as "Line" fails the same way: each throws IllegalArgumentException rather than returning
        // null.
        assertThrows(IllegalArgumentException.class, () -> LoginEntriesHelper.getLoginEntryTypeByName("Default"));
        assertThrows(IllegalArgumentException.class, () -> LoginEntriesHelper.getLoginEntryTypeByType(-1));
        assertThrows(IllegalArgumentException.class, () -> LoginEntriesHelper.getLoginEntryTypeByName("Line"));
    }

    @Test
    public void loginLookupsAcceptDefault() {
        assertEquals(LoginEntryType.DEFAULT, LoginEntriesHelper.getLoginTypeForLogin("default"));
        assertEquals(LoginEntryType.DEFAULT, LoginEntriesHelper.getLoginTypeForLogin(-1));
        // Type 7 has no match even for login, so it still throws.
        assertThrows(IllegalArgumentException.class, () -> LoginEntriesHelper.getLoginTypeForLogin(7));
    }

    @Test
    public void bindConfigLookupAndGuestDeletionRule() {
        BindEntriesConfig tapTap = config("TapTap", 1);
        BindEntriesConfig guest = config("Guest", 0);
        List<BindEntriesConfig> configs = Arrays.asList(tapTap, guest);
        // assertSame shows the helper returns the list's own object, found by a case-insensitive
        // match on "TAPTAP".
        assertSame(tapTap, LoginEntriesHelper.getLoginEntryConfig("TAPTAP", configs));
        assertNull(LoginEntriesHelper.getLoginEntryConfig("Apple", configs));
        // A missing name or a null name gives null, not an exception.
        assertNull(LoginEntriesHelper.getLoginEntryConfig(null, configs));

        // The guest entry decides the result: canUnBind 0 gives false, 1 gives true, and a list
        // with no guest entry gives false.
        assertFalse(LoginEntriesHelper.isGuestConfigurationCanDeleteAccount(configs));
        guest.canUnBind = 1;
        assertTrue(LoginEntriesHelper.isGuestConfigurationCanDeleteAccount(configs));
        assertFalse(LoginEntriesHelper.isGuestConfigurationCanDeleteAccount(Collections.singletonList(tapTap)));
    }

    /**
     * Sets only entryName and canUnBind, the two fields these tests vary.
     */
    private static BindEntriesConfig config(String name, int canUnbind) {
        BindEntriesConfig config = new BindEntriesConfig();
        config.entryName = name;
        config.canUnBind = canUnbind;
        return config;
    }
}
