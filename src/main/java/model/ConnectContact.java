/*
 * Holds a phone number, a role and a connect id for one contact, as public fields with
 * pass-through accessors. Every field starts null and nothing is validated.
 */
package model;

public class ConnectContact {

    public String phone;
    public String role;
    public String connectId;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getConnectId() {
        return connectId;
    }

    public void setConnectId(String connectId) {
        this.connectId = connectId;
    }
}
