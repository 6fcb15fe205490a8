// Library code moved out of src/main/java/com/teldefen/TeldeFenActivity.java and kept out of the build: in onCreate,
// LinearLayoutManager.setItemPrefetchEnabled(false) written out inline (now the real call), and a dead read of
// ViewCompat's internal animator map that stood beside the window-insets listener. Lines are unchanged; this file
// does not compile on its own.
        if (linearLayoutManager.i) {
            // These steps run only while i is true, so a second pass leaves i and j as they are.
            linearLayoutManager.i = false;
            linearLayoutManager.j = 0;
            RecyclerView recyclerView = linearLayoutManager.b;
            // With no RecyclerView attached, only the fields change.
            if (recyclerView != null) {
                recyclerView.c_3.n();
            }
        }
        /**
         * Only reads the map reference; nothing is stored in it.
         */
        WeakHashMap weakHashMap = ViewAnimatorRegistry.animators;
