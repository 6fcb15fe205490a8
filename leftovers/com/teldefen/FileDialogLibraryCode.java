// Library code moved out of src/main/java/com/teldefen/FileDialog.java and kept out of the build: a read of ViewCompat's sViewPropertyAnimatorMap left by the inlined ViewCompat.setOnApplyWindowInsetsListener.
import viewsupport.ViewStore;

		/**
		 * A plain read of the static map into a local; no entry is added or removed.
		 */
		WeakHashMap tags = ViewStore.viewMap;
