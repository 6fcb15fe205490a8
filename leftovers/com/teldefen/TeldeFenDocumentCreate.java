// Library code moved out of src/main/java/com/teldefen/TeldeFen.java (getDocumentFile) and kept out of the build:
// documentfile's TreeDocumentFile.createFile, inlined there; TeldeFen now calls DocumentFile.createFile.
						Context documentContext = (Context) document.primary;
						Uri parentUri = (Uri) document.secondary;
						Uri newUri = null;

						try {
							// Either a thrown exception or a null return from createDocument
							// leaves newUri null.
							newUri = DocumentsContract.createDocument(documentContext.getContentResolver(), parentUri, "image", name);
						} catch (Exception e) {
						}

						/**
						 * A created file is wrapped as kind 22 with the context; otherwise
						 * document becomes null.
						 */
						document = newUri != null ? new TagStore(documentContext, 22, newUri) : null;
