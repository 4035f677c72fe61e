/*
 * A plain holder for one vehicle entry: device name, Bluetooth id, role, model name and a
 * selection flag. Each is a public field and also has a getter and a setter, none of which checks
 * anything.
 */
package model;

public class CarInfo {

    public String deviceName;
    public String bluetoothId;
    public String role;
    public String modelName;
    /**
     * Starts false, and this class never changes it by itself.
     */
    public boolean selected;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getBluetoothId() {
        return bluetoothId;
    }

    public void setBluetoothId(String bluetoothId) {
        this.bluetoothId = bluetoothId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
