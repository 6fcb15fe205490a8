// Library code moved out of src/main/java/app/teldefen/ui/SeekBarListener.java and kept out of the build: the default branches are androidx.preference.SeekBarPreference's own seek-bar listener, which the program never constructs.

                SeekBarPreference preference = (SeekBarPreference) target;
                // Touch changes go to A() only when W is set or com.teldefen.R is false;
                // otherwise only the label updates.
                if (fromUser && (preference.W || !com.teldefen.R)) {
                    preference.A(seekBar);
                } else {
                    // Label shows progress plus O, e.g. progress 5 with O = 10 shows 15.
                    int newValue = progress + preference.O;
                    TextView monitorBox = preference.T;
                    if (monitorBox != null) {
                        monitorBox.setText(String.valueOf(newValue));
                    }
                }

                ((SeekBarPreference) target).R = true;

                SeekBarPreference preference = (SeekBarPreference) target;
                com.teldefen.R = false;
                // On release, A() runs only if progress plus O differs from N.
                if (seekBar.getProgress() + preference.O != preference.N) {
                    preference.A(seekBar);
                }
