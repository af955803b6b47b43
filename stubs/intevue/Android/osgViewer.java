package intevue.Android;

import android.os.Bundle;

import java.io.File;

import viewerstandin.DocumentCard;
import viewerstandin.StandInActivity;

/**
 * Plain stand-in for the 3-D model viewer (IVA assemblies, IVP parts), a renderer that can't be
 * had here. CheckUserAuthActivity starts it with the model's path in the extra "file" and the
 * source file's name in "sourceFile"; an assembly's parts lie beside it in the same folder.
 * It does not render: it shows that document (see DocumentCard) and closes on "killmyself".
 */
public class osgViewer extends StandInActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show(DocumentCard.of(this, new File(getIntent().getStringExtra("file")),
				getIntent().getStringExtra("sourceFile")));
	}
}
