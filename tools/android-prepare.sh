#!/usr/bin/env bash
# 1. Unpacks each AAR copied by maven-dependency-plugin (target/aar-files/X.aar -> target/aar/X/) and puts its
#    classes.jar (and libs/*.jar) into target/classes; the androidx.test AARs (target/aar-test-files) go to
#    target/test-classes.
# 2. Links src/main/res with the resources of every unpacked AAR (target/aar/*) using Debian's aapt (aapt1),
#    writes R.java to target/generated-sources/aapt for the app package and for each library package whose code
#    uses its R (or that the sources name), and the resource APK to target/resources.ap_ (read by Robolectric).
#    A package whose R is supplied by the sources (R.java or top-level R$*.java there, after build-excludes.txt
#    filtering) gets no generated R.
# Needs: aapt, android-framework-res, unzip (Debian packages), sed, find, grep.
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${APP_PACKAGE:?}"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install android-framework-res" >&2; exit 1; }

unpack() { # zip dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
# AARs are built with aapt2; rewrite the two aapt2-only spellings found in their values XML that aapt1 rejects:
#   <id name="x"/>                        -> <item type="id" name="x"/>   ("Found tag id where item is expected")
#   <attr format="..." name="android:x"/> -> <attr name="android:x"/>     ("Attribute "android:x" has already been defined")
# and, in layouts/xml, forward references "@id/x" -> "@+id/x"              ("No resource found ... '@id/x'")
aapt1_compat() { # res-dir
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
  find "$1" -name '*.xml' -not -path '*/values*/*' -type f -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}
explode() { # aar-files-dir aar-dir classes-dir
  local f n
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar)
    if [ ! -e "$2/$n/.unpacked" ] || [ "$f" -nt "$2/$n/.unpacked" ]; then
      rm -rf "$2/$n"; unpack "$f" "$2/$n"
      aapt1_compat "$2/$n/res"
      touch "$2/$n/.unpacked"
    fi
    for j in "$2/$n/classes.jar" "$2/$n"/libs/*.jar; do
      [ -e "$j" ] && unpack "$j" "$3"
    done
  done
  rm -rf "$3/META-INF/MANIFEST.MF"
}
explode "$TARGET/aar-files" "$TARGET/aar" "$TARGET/classes"
explode "$TARGET/aar-test-files" "$TARGET/aar-test" "$TARGET/test-classes"

GEN="$TARGET/generated-sources/aapt"
SRC="$TARGET/filtered-src"
rm -rf "$GEN"; mkdir -p "$GEN"

# resource priority: app first, then libraries, dependents before their dependencies (first -S wins)
FIRST="material preference appcompat appcompat-resources"
LAST="core"
order=()
for a in $FIRST; do [ -d "$TARGET/aar/$a" ] && order+=("$a"); done
for d in $(ls "$TARGET/aar" | sort); do
  case " $FIRST $LAST " in *" $d "*) continue;; esac
  order+=("$d")
done
for a in $LAST; do [ -d "$TARGET/aar/$a" ] && order+=("$a"); done

src_r_refs=$(grep -rhoE '\b([a-z][a-z0-9_]*\.)+R\b' --include='*.java' --include='*.kt' "$SRC" | sed 's/\.R$//' | sort -u || true)
res_args=(-S "$BASEDIR/src/main/res")
extra=()
skipped=()
for d in "${order[@]}"; do
  dir="$TARGET/aar/$d"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] || continue
  [ "$pkg" = "$APP_PACKAGE" ] && continue
  pdir="$SRC/${pkg//.//}"
  if [ -e "$pdir/R.java" ] || [ -e "$pdir/R.kt" ] || compgen -G "$pdir/R\$*.java" >/dev/null; then
    skipped+=("$pkg"); continue   # this package's R comes from the sources: generating one would clash
  fi
  # an R class only for packages whose library code uses it, or that the sources name (e.g. com.google.android.material.R)
  if command -v unzip >/dev/null && [ -f "$dir/classes.jar" ] && ! unzip -p "$dir/classes.jar" | grep -acF "${pkg//.//}/R\$" >/dev/null \
     && ! grep -qxF "$pkg" <<<"$src_r_refs"; then
    continue
  fi
  case " ${extra[*]-} " in *" $pkg "*) ;; *) extra+=("$pkg");; esac
done
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs; R for $APP_PACKAGE + ${#extra[@]} library packages; R from sources: ${skipped[*]-none}"

aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_" \
  --custom-package "$APP_PACKAGE" \
  ${extra[0]+--extra-packages "$(IFS=:; echo "${extra[*]}")"}

# Packages whose R the sources supply (R.java, or top-level classes named R$attr, R$styleable, ...).
# For the latter, javac fails with "cannot access R / class file for <pkg>.R not found" as soon as it reads a
# library class whose InnerClasses attribute names <pkg>.R as their outer class: an empty outer class R fixes it.
while IFS= read -r d; do
  rel="${d#"$SRC"/}"; pkg="${rel//\//.}"
  rm -f "$GEN/$rel/R.java"   # never both an aapt R and the sources' R (only possible for the app package)
  if [ ! -e "$d/R.java" ] && [ ! -e "$d/R.kt" ]; then
    mkdir -p "$GEN/$rel"
    printf 'package %s;\n\n/** Outer class for the top-level R$* classes of this package (generated). */\npublic final class R {\n    private R() {}\n}\n' "$pkg" > "$GEN/$rel/R.java"
  fi
done < <(find "$SRC" \( -name 'R$*.java' -o -name R.java -o -name R.kt \) -printf '%h\n' | sort -u)
