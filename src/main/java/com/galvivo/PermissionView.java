package com.galvivo;

import java.util.ArrayList;
import java.util.List;

/** The texts of the permission notice: its title, OK button, the common and the app's permissions. */
public class PermissionView {

    public static class PermissionViewUnitData {
        public String title;
        public String description;

        public PermissionViewUnitData(String title, String description) {
            this.title = title;
            this.description = description;
        }
    }

    public static class PermissionViewData {
        public String title;
        public String okButton;
        public List<PermissionViewUnitData> commons = new ArrayList<>();
        public List<PermissionViewUnitData> permissions = new ArrayList<>();
    }

    public interface PermissionViewDataListener {
        void onPermissionViewData(PermissionViewData data);
    }
}
