#!/usr/bin/env python3
"""Build step run by Maven at generate-sources (see pom.xml).

1. Lays out the project's own sources under target/app-sources, less the files that
   scripts/kept-out.txt lists (README.md names each with its reason).
2. Unpacks each AAR that Maven copied to target/aars: its classes go beside the project's own
   classes, its res/ and manifest to target/aar/<name>, with the four rewrites that aapt v1 needs.
3. Runs Debian's aapt over the project's res/ and the AARs' res/: R for every package that the
   code imports, and the resource package that Robolectric loads.
4. Writes Robolectric's test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, 'target')
java_src = os.path.join(root, 'src', 'main', 'java')
manifest = os.path.join(root, 'src', 'main', 'AndroidManifest.xml')
framework = '/usr/share/android-framework-res/framework-res.apk'

# The R packages that the project's code imports or uses from its own package.
R_PACKAGES = ['app', 'app.dictation', 'app.res', 'app.ui', 'camera', 'camera.fragment',
              'com.solravio.lib.base', 'com.solravio.lib.calendarview', 'com.solravio.module.dictation',
              'dictation', 'res', 'resources']


def lay_out_sources():
    kept_out = set()
    with open(os.path.join(root, 'scripts', 'kept-out.txt')) as f:
        for line in f:
            line = line.split('#', 1)[0].strip()
            if line:
                kept_out.add(line)
    out = os.path.join(target, 'app-sources')
    shutil.rmtree(out, ignore_errors=True)
    # the stand-ins of stubs/java build with the app's own sources
    for src in (java_src, os.path.join(root, 'stubs', 'java')):
        for dirpath, _, files in os.walk(src):
            for name in files:
                path = os.path.join(dirpath, name)
                rel = os.path.relpath(path, src)
                if rel in kept_out or any(rel.startswith(k) for k in kept_out if k.endswith('/')):
                    continue
                dest = os.path.join(out, rel)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                os.symlink(path, dest)


def rewrite_res(res):
    for path in glob.glob(os.path.join(res, 'values*', '*.xml')):
        text = open(path, encoding='utf-8').read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<macro\b[^>]*?(/>|>.*?</macro>)', '', new, flags=re.S)

        def styleable(m):
            seen = set()

            def attr(a):
                name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
                if name in seen:
                    return ''
                seen.add(name)
                if name.startswith('android:'):
                    return re.sub(r'\s+format="[^"]*"', '', a.group(0))
                return a.group(0)
            return re.sub(r'<attr\b[^>]*?(/>|>.*?</attr>)', attr, m.group(0), flags=re.S)
        new = re.sub(r'<declare-styleable\b.*?</declare-styleable>', styleable, new, flags=re.S)
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)
    for path in glob.glob(os.path.join(res, 'layout*', '*.xml')):
        text = open(path, encoding='utf-8').read()
        new = text.replace('"@id/', '"@+id/')
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)


def unpack_aars():
    classes = os.path.join(target, 'classes')
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(target, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(target, 'aar', name)
        stamp = os.path.join(dest, '.unpacked')
        if not os.path.exists(stamp):
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                for entry in z.namelist():
                    if entry.startswith('res/') or entry == 'AndroidManifest.xml' \
                            or entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                        z.extract(entry, dest)
            for jar in [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar')):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for entry in z.namelist():
                            if (entry.endswith('.class') and not entry.startswith('META-INF/')) or entry.endswith('.kotlin_module'):
                                z.extract(entry, classes)
            if os.path.isdir(os.path.join(dest, 'res')):
                rewrite_res(os.path.join(dest, 'res'))
            open(stamp, 'w').close()
        res = os.path.join(dest, 'res')
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
        m = os.path.join(dest, 'AndroidManifest.xml')
        if os.path.exists(m):
            pkg = re.search(r'package="([^"]+)"', open(m, encoding='utf-8').read())
            if pkg:
                packages.append(pkg.group(1))
    return res_dirs, packages


def run_aapt(res_dirs, packages):
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    own = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
    extra = [p for p in dict.fromkeys(packages + R_PACKAGES) if p != own]
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
           '-S', os.path.join(root, 'src', 'main', 'res')]
    for r in res_dirs:
        cmd += ['-S', r]
    cmd += ['-A', os.path.join(root, 'src', 'main', 'assets')] if os.path.isdir(os.path.join(root, 'src', 'main', 'assets')) else []
    cmd += ['-I', framework, '-J', gen, '--extra-packages', ':'.join(extra),
            '-F', os.path.join(target, 'resources.ap_')]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)
    return own


def write_test_config(own):
    d = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        f.write('android_custom_package=%s\n' % own)


if __name__ == '__main__':
    lay_out_sources()
    res_dirs, packages = unpack_aars()
    write_test_config(run_aapt(res_dirs, packages))
