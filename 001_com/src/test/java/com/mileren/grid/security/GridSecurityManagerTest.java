/*
 * Runs a GridSecurityManager over a fresh temporary home per test, where it keeps its users in
 * config/security/default-users.users. A new store enrols gsadmin with FULL credentials and a
 * password from ADMIN_PASSWORD_PROPERTY, or gsadmin without it. An existing store loads as it is,
 * every change is written at once, unknown or duplicate names raise NamingException, and wrong
 * passwords raise AuthenticationException.
 */
package com.mileren.grid.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.j_spaces.kernel.Environment;
import com.mileren.grid.security.exception.AuthenticationException;
import com.mileren.grid.security.exception.NamingException;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GridSecurityManagerTest {

    /**
     * A per-test rule, so each test starts from an empty home.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private GridSecurityManager manager;

    @Before
    public void start() throws Exception {
        System.setProperty(Environment.HOME_PROPERTY, home.getRoot().getPath());
        // Construction alone creates the users file, as the first test checks.
        manager = new GridSecurityManager();
    }

    @After
    public void clear() {
        // Clearing both properties keeps a chosen password from reaching the next test's new
        // store.
        System.clearProperty(Environment.HOME_PROPERTY);
        System.clearProperty(GridSecurityManager.ADMIN_PASSWORD_PROPERTY);
    }

    private File usersFile() {
        return new File(home.getRoot(), "config/security/default-users.users");
    }

    @Test
    public void newStoreEnrolsTheSuperUser() throws Exception {
        assertTrue(usersFile().isFile());
        assertEquals(Map.of("gsadmin", Credentials.FULL), manager.list());
        assertEquals(Credentials.FULL, manager.authenticate("gsadmin", "gsadmin"));
    }

    @Test
    public void newStoreTakesTheSuperUserPasswordFromItsSetting() throws Exception {
        // The setting is read only when the store is new, so the file is deleted first and a
        // second manager creates it again.
        System.setProperty(GridSecurityManager.ADMIN_PASSWORD_PROPERTY, "chosen");
        manager.delete();
        GridSecurityManager chosen = new GridSecurityManager();
        assertEquals(Credentials.FULL, chosen.authenticate("gsadmin", "chosen"));
        assertThrows(AuthenticationException.class, () -> chosen.authenticate("gsadmin", "gsadmin"));
    }

    @Test
    public void existingStoreIsLoadedWithNothingAdded() throws Exception {
        // With gsadmin removed, a later manager loads just viewer and does not enrol gsadmin
        // again.
        manager.remove("gsadmin");
        manager.add("viewer", "secret", Credentials.READ_ONLY);
        assertEquals(Map.of("viewer", Credentials.READ_ONLY), new GridSecurityManager().list());
    }

    @Test
    public void addAuthenticatesWithThePasswordOnly() throws Exception {
        manager.add("viewer", "secret", Credentials.READ_ONLY);
        assertEquals(Credentials.READ_ONLY, manager.authenticate("viewer", "secret"));
        assertThrows(AuthenticationException.class, () -> manager.authenticate("viewer", "wrong"));
        assertThrows(NamingException.class, () -> manager.authenticate("nobody", "secret"));
        assertThrows(NamingException.class, () -> manager.add("viewer", "again", Credentials.FULL));
        // The file must not contain the password as given.
        assertFalse(Files.readString(usersFile().toPath()).contains("secret"));
    }

    @Test
    public void changesAreStoredAtOnce() throws Exception {
        manager.add("operator", "old", Credentials.READ_ONLY);
        manager.updateCredentials("operator", Credentials.FULL);
        manager.updatePassword("operator", "new");
        // A second manager over the same file sees both changes, and its removal is seen by a
        // third.
        GridSecurityManager other = new GridSecurityManager();
        assertEquals(Credentials.FULL, other.authenticate("operator", "new"));
        other.remove("operator");
        assertEquals(Map.of("gsadmin", Credentials.FULL), new GridSecurityManager().list());
    }

    @Test
    public void changesToAnUnknownUserAreRefused() throws Exception {
        assertThrows(NamingException.class, () -> manager.updateCredentials("nobody", Credentials.FULL));
        assertThrows(NamingException.class, () -> manager.updatePassword("nobody", "x"));
        assertThrows(NamingException.class, () -> manager.remove("nobody"));
    }

    @Test
    public void hiddenUsersAreNotListed() throws Exception {
        // Appends an entry whose last field is true; it is loaded but left out of list.
        Files.writeString(usersFile().toPath(), Files.readString(usersFile().toPath()) + "ghost=x,A,true\n");
        assertEquals(Map.of("gsadmin", Credentials.FULL), new GridSecurityManager().list());
    }

    @Test
    public void deleteRemovesTheFile() {
        assertTrue(manager.delete());
        assertFalse(usersFile().exists());
    }
}
