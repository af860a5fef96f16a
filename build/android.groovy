// Build step run by gmavenplus in phase 'initialize' (see pom.xml):
// 1. lays the source files that are in the build into target/src/main (links; the pom's 'build.pending' lists the rest),
// 2. unpacks each AAR dependency and puts its classes.jar (and libs/*.jar) on the class path,
// 3. makes R (app and library packages) and the resource APK with aapt2, and BuildConfig,
// 4. relocates the kotlin-android-extensions plugin jar for the plain kotlin-compiler.
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.regex.Pattern
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.ArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper

def base = project.basedir
def target = new File(project.build.directory)
def props = project.properties

def run(List<String> cmd) {
    def p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def out = p.inputStream.text
    if (p.waitFor() != 0) {
        throw new RuntimeException("failed: ${cmd.join(' ')}\n${out}")
    }
    out
}

// 1. Sources in the build
Pattern globToRegex(String glob) {
    def sb = new StringBuilder()
    for (int i = 0; i < glob.length(); i++) {
        char c = glob.charAt(i)
        if (c == '*' as char) {
            if (i + 1 < glob.length() && glob.charAt(i + 1) == '*' as char) {
                sb.append('.*'); i++
                if (i + 1 < glob.length() && glob.charAt(i + 1) == '/' as char) i++
            } else sb.append('[^/]*')
        } else if (c == '?' as char) sb.append('[^/]')
        else if ('{'.equals(c as String)) sb.append('(')
        else if ('}'.equals(c as String)) sb.append(')')
        else if (','.equals(c as String)) sb.append('|')
        else sb.append(Pattern.quote(c as String))
    }
    Pattern.compile(sb.toString())
}

def globs = { String text -> (text ?: '').readLines()*.trim().findAll { it && !it.startsWith('#') }.collect { globToRegex(it) } }
def pending = globs(props['build.pending'])
// -Dbuild.only=glob,glob,!glob builds just those files (for working on one part)
def onlyText = session.userProperties['build.only']?.replace(',', '\n')
def only = onlyText ? globs(onlyText.readLines().findAll { !it.trim().startsWith('!') }.join('\n')) : null
def onlyNot = onlyText ? globs(onlyText.readLines().findAll { it.trim().startsWith('!') }*.trim()*.substring(1).join('\n')) : []
def srcRoot = new File(base, 'src/main/java').toPath()
def mirror = new File(target, 'src/main')
mirror.deleteDir()
mirror.mkdirs()
int inBuild = 0, left = 0
Files.walk(srcRoot).filter { Files.isRegularFile(it) }.forEach { path ->
    def rel = srcRoot.relativize(path).toString().replace('\\', '/')
    def out = only != null ? (!only.any { it.matcher(rel).matches() } || onlyNot.any { it.matcher(rel).matches() })
                           : pending.any { it.matcher(rel).matches() }
    if (out) { left++; return }
    def dest = mirror.toPath().resolve(rel)
    Files.createDirectories(dest.parent)
    Files.createSymbolicLink(dest, path.toAbsolutePath())
    inBuild++
}
log.info("sources: ${inBuild} in the build, ${left} pending")

// 2. AARs on the class path
ArtifactHandler jarHandler = session.container.lookup(ArtifactHandler, 'jar')
def aars = []
def resolved = new LinkedHashSet(project.artifacts)
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}/${a.artifactId}-${a.version}")
    if (!new File(dir, '.done').exists()) {
        dir.deleteDir()
        def zip = new ZipFile(a.file)
        zip.entries().each { ZipEntry e ->
            def f = new File(dir, e.name)
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            zip.getInputStream(e).withCloseable { Files.copy(it, f.toPath(), StandardCopyOption.REPLACE_EXISTING) }
        }
        zip.close()
        def classes = new File(dir, 'classes.jar')
        if (!classes.exists()) new ZipOutputStream(new FileOutputStream(classes)).close()
        new File(dir, '.done').text = ''
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = jarHandler
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { lib ->
        def extra = new DefaultArtifact(a.groupId, "${a.artifactId}-${lib.name - '.jar'}", a.version, a.scope, 'jar', null, jarHandler)
        extra.file = lib
        resolved << extra
    }
    aars << [artifact: a, dir: dir]
}
project.setResolvedArtifacts(resolved)
new File(target, 'classpath.txt').text = resolved.findAll { it.file }.collect { it.file.path }.join(File.pathSeparator)

// 3. R and the resource APK
def aapt = new File(target, 'aapt')
def compiled = new File(aapt, 'compiled')
compiled.mkdirs()
def rDir = new File(target, 'generated-sources/r')
rDir.deleteDir()
rDir.mkdirs()
def libTables = []
def packages = []
aars.each { m ->
    def a = m.artifact
    def res = new File(m.dir, 'res')
    def manifest = new File(m.dir, 'AndroidManifest.xml')
    if (!res.isDirectory() || !res.list()) return
    def flata = new File(compiled, "${a.groupId}-${a.artifactId}-${a.version}.flata")
    if (!flata.exists()) run(['aapt2', 'compile', '--dir', res.path, '-o', flata.path])
    libTables << flata.path
    def pkg = new groovy.xml.XmlSlurper().parse(manifest).@package.text()
    if (pkg) packages << pkg
}
def appFlata = new File(compiled, 'app.flata')
appFlata.delete()
run(['aapt2', 'compile', '--dir', new File(base, 'src/main/res').path, '-o', appFlata.path])
def link = ['aapt2', 'link', '-o', new File(aapt, 'resources.ap_').path,
            '--manifest', new File(base, 'src/main/AndroidManifest.xml').path,
            '--java', rDir.path, '-I', props['android.framework'], '--auto-add-overlay']
if (packages) link += ['--extra-packages', packages.unique().join(':')]
libTables.reverse().each { link += ['-R', it] }
link += ['-R', appFlata.path]
// the AARs' assets (e.g. libphonenumber's metadata) go into the APK and the merged assets, as a merged build has them
def assets = new File(aapt, 'assets')
assets.mkdirs()
aars.each { m ->
    def dir = new File(m.dir, 'assets')
    if (dir.isDirectory()) dir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def to = new File(assets, dir.toPath().relativize(f.toPath()).toString())
        to.parentFile.mkdirs()
        java.nio.file.Files.copy(f.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING)
    }
}
link += ['-A', assets.path]
run(link)
project.addCompileSourceRoot(new File(base, 'stubs').path)
project.addCompileSourceRoot(rDir.path)

// BuildConfig of both packages the code reads it from, with the fields read
def bcDir = new File(target, 'generated-sources/buildconfig')
[['net.lantetix.ETStarCN', "public static final String FLAVOR = \"${props['app.flavor']}\";"],
 ['net.lantetix.phone', "public static final int APP_VERSION_CODE = ${props['app.versionCode']};"]].each { pkg, field ->
    def f = new File(bcDir, pkg.replace('.', '/') + '/BuildConfig.java')
    f.parentFile.mkdirs()
    f.text = "package ${pkg};\n\npublic final class BuildConfig {\n    ${field}\n}\n"
}
project.addCompileSourceRoot(bcDir.path)

// 4. kotlin-android-extensions for the plain compiler
def kae = new File(target, 'kae/kotlin-android-extensions.jar')
if (!kae.exists()) {
    def v = props['kotlin.version']
    def jar = new File(session.localRepository.basedir, "org/jetbrains/kotlin/kotlin-android-extensions/${v}/kotlin-android-extensions-${v}.jar")
    kae.parentFile.mkdirs()
    def remapper = new Remapper() {
        @Override
        String map(String name) {
            name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring('org/jetbrains/kotlin/'.length()) : name
        }
    }
    new ZipFile(jar).withCloseable { zin ->
        new ZipOutputStream(new FileOutputStream(kae)).withCloseable { zout ->
            zin.entries().each { ZipEntry e ->
                if (e.directory) return
                def bytes = zin.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def cw = new ClassWriter(0)
                    new ClassReader(bytes).accept(new ClassRemapper(cw, remapper), 0)
                    bytes = cw.toByteArray()
                }
                zout.putNextEntry(new ZipEntry(e.name))
                zout.write(bytes)
                zout.closeEntry()
            }
        }
    }
}
