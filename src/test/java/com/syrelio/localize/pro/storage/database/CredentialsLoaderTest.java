/*
 * Checks the round trip through CredentialsLoader's store: an empty store loads null, and values
 * saved, closed and reopened load back. clear empties the store again while it is still open.
 */
package com.syrelio.localize.pro.storage.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.data.UserProfile;

import org.junit.Test;

public class CredentialsLoaderTest extends AppTest {

    @Test
    public void savedDriverIsReadBackUntilCleared() {
        CredentialsLoader loader = new CredentialsLoader(device.app);
        loader.open();
        assertNull(loader.loadUserProfile());
        // The eight values land in UserProfile fields by position, not by name. "stamp" comes back
        // as firstName, and the mail as lastName1, name and phone. "1234" comes back as lastName2,
        // the token as email and "mqtt-42" as city.
        loader.saveCredentials("42", "stamp", "ana@taxi.example", "1234", "token-1", "mqtt-42", "public://a.png", "Ana Garcia");
        loader.close();

        loader.open();
        UserProfile ana = loader.loadUserProfile();
        assertEquals(Integer.valueOf(42), ana.getId());
        assertEquals("stamp", ana.getFirstName());
        assertEquals("ana@taxi.example", ana.getLastName1());
        assertEquals("1234", ana.getLastName2());
        assertEquals("ana@taxi.example", ana.getName());
        assertEquals("token-1", ana.getEmail());
        assertEquals("ana@taxi.example", ana.getPhone());
        assertEquals("mqtt-42", ana.getCity());
        assertEquals("public://a.png", ana.getPhotoUrl());
        assertEquals("Ana Garcia", ana.getDisplayName());
        loader.clear();
        assertNull(loader.loadUserProfile());
        loader.close();
    }
}
