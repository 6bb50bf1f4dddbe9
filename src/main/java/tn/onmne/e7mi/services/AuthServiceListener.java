package tn.onmne.e7mi.services;

/**
 * Callbacks AuthService invokes after a user fetch or on disconnect.
 */
public interface AuthServiceListener {
    void userUpdated();
    void userDisconnected();
}
