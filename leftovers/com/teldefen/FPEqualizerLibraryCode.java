// Library code moved out of src/main/java/com/teldefen/FPEqualizer.java and kept out of the build: a read of ViewCompat's sViewPropertyAnimatorMap left by the inlined ViewCompat.setOnApplyWindowInsetsListener.
import j1.z0_2;

		/**
		 * Only reads the static map reference into a local; the map itself is not modified.
		 */
		WeakHashMap viewMap = z0_2.a;
