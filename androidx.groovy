// Resolves the androidx AARs as Gradle would, unpacks them into target/ and has aapt make R.
import org.apache.maven.artifact.versioning.ComparableVersion as Version
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.*
import java.util.zip.ZipInputStream

def system = session.container.lookup(RepositorySystem), rs = session.repositorySession, repos = project.remoteProjectRepositories
def modules = ['androidx.compose.material:material-android': '1.7.6', 'androidx.activity:activity-compose': '1.9.3',
               'androidx.localbroadcastmanager:localbroadcastmanager': '1.1.0']
def raise = { a, v = a.version.replaceAll(/[\[\]()]|,.*/, '') ->
    def ga = "$a.groupId:$a.artifactId"
    if (!modules[ga] || new Version(v) > new Version(modules[ga])) modules[ga] = v
}
for (def before = null; before != modules; ) {
    before = modules.clone()
    before.each { ga, v ->
        def pom = system.readArtifactDescriptor(rs, new ArtifactDescriptorRequest(new DefaultArtifact("$ga:$v"), repos, null))
        pom.dependencies.each { if (it.scope != 'test') raise(it.artifact) }
        pom.managedDependencies*.artifact.each { if (modules["$it.groupId:$it.artifactId"]) raise(it) }
    }
}

def target = project.build.directory, packages = [] as Set, resDirs = [] as Set
def save = { path, byte[] bytes -> new File(path).with { parentFile.mkdirs(); it.bytes = bytes } }
def unpack
unpack = { input, name, classes ->
    def zip = new ZipInputStream(input)
    for (def e; (e = zip.nextEntry); ) {
        def path = e.name
        if (path == 'classes.jar') unpack(zip, name, classes)
        else if (path == 'AndroidManifest.xml') packages << (new String(zip.readAllBytes()) =~ /package="([^"]+)"/)[0][1]
        else if (path ==~ /.*\.(class|kotlin_module)/) save("$classes/$path", zip.readAllBytes())
        else if (path.startsWith('res/') && !e.directory) {
            save("$target/res/$name/$path", new String(zip.readAllBytes(), 'ISO-8859-1').replace('<id name=', '<item type="id" name=')
                    .replaceAll(/.*android:lStar.*\n/, '').getBytes('ISO-8859-1'))
            resDirs << "$target/res/$name/res"
        }
    }
}
modules.each { ga, v ->
    if (ga.startsWith('org.jetbrains.kotlin:')) return // the kotlin plugin's
    ['aar', 'jar'].findResult { ext ->
        try { system.resolveArtifact(rs, new ArtifactRequest(new DefaultArtifact("$ga:$ext:$v"), repos, null)).artifact.file } catch (e) { null }
    }?.withInputStream { unpack(it, ga.replace(':', '.'), project.build.outputDirectory) }
}
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    a.file.withInputStream { unpack(it, a.artifactId, project.build.testOutputDirectory) }
}

new File("$target/gen").mkdirs()
def aapt = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res',
        '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', "$target/gen", '-F', "$target/res.apk",
        '--extra-packages', packages.join(':')] + resDirs.collectMany { ['-S', it] }
assert new ProcessBuilder(aapt*.toString()).directory(project.basedir).inheritIO().start().waitFor() == 0
project.addCompileSourceRoot("$target/gen")
project.addCompileSourceRoot("$project.basedir/stubs")
