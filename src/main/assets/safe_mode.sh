#!/system/bin/sh
# Safe mode: run as root when the phone doesn't start well after a CPU or voltage change.
# It removes the app's stored settings, so nothing is applied at the next boot.
rm -f /data/data/com.welrevan.CPUControlLite/shared_prefs/com.welrevan.CPUControlLite_preferences.xml
echo "Stored settings removed: nothing is applied at boot."
